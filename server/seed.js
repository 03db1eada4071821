// Seeds the local Parse Server over REST with the master key, once (when Countries is empty).
const url = 'http://localhost:1337/parse/';
const headers = { 'X-Parse-Application-Id': 'YOUR_APPLICATION_ID', 'X-Parse-Master-Key': 'MASTER_KEY' };
const png = Buffer.from('iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR42mN4VqcEAAPUAYeMhz/zAAAAAElFTkSuQmCC', 'base64');

async function call(path, body, type) {
  const res = await fetch(url + path, {
    method: body ? 'POST' : 'GET',
    headers: Object.assign({ 'Content-Type': type || 'application/json' }, headers),
    body: type ? body : body && JSON.stringify(body),
  });
  if (!res.ok) throw new Error(path + ': ' + res.status + ' ' + (await res.text()));
  return res.json();
}

const channels = [
  ['Jazz Corner', 'New York', 'US', 'Jazz'],
  ['Rock City', 'Chicago', 'US', 'Rock, Pop'],
  ['Radio Paris', 'Paris', 'FR', 'Pop'],
  ['Lyon Jazz', 'Lyon', 'FR', 'Jazz'],
  ['Berlin Rock', 'Berlin', 'DE', 'Rock'],
  ['Hamburg Hits', 'Hamburg', 'DE', 'Pop', '.m3u'],
];

(async () => {
  if ((await call('classes/Countries?limit=1')).results.length) return console.log('Seed: already there');
  for (const [countryCode, name] of [['US', 'United States'], ['FR', 'France'], ['DE', 'Germany']]) {
    await call('classes/Countries', { countryCode, name });
  }
  for (const name of ['Jazz', 'Pop', 'Rock']) await call('classes/Genres', { name });
  for (const [name, city, countryCode, genre, ext] of channels) {
    const slug = name.toLowerCase().replace(/ /g, '-');
    const file = await call('files/' + slug + '.png', png, 'image/png');
    await call('classes/Channels', {
      name, name_search: name.toLowerCase(), city, countryCode, genre,
      urldirection: 'http://localhost:1337/stream/' + slug + (ext || ''),
      urlimage: { __type: 'File', name: file.name },
    });
  }
  console.log('Seed: 3 countries, 3 genres, ' + channels.length + ' channels');
})().catch((e) => { console.error(e.message); process.exit(1); });
